package com.galdafen.trace.analyzer;

import antlr.CommonHiddenStreamToken;

import java.util.Properties;

/**
 * Class for storing trace message.
 */

class TraceMessage extends CommonHiddenStreamToken {

    /**
     * Message name - tag name in XML trace.
     */
    private String name;

    /**
     * Thread identifier.
     */
    private String threadId;

    /**
     * Message parameters, represented as properties.
     */
    private Properties properties;

    /**
     * Message contents.
     */
    private String contents;

    /**
     * This text corresponds to the BOT (beginning of trace) token. Note that the
     * corresponding <code>tag</code> does not exist in the trace.
     */
    private static String BOT = "BOT";

    /**
     * This text corresponds to the EOF token.
     * Note that the corresponding <code>tag</code> does not exist in the trace.
     */
    private static String EOF = "EOF";

    /**
     * Creates new trace message with empty contents. Type is attributed by the name of the message
     * according to the MessageTypeMap class.
     * @param _name message name
     *
     */
    public TraceMessage(String _name) {
        // The token type comes from the message name; the text stays null, since getText returns
        // the name.
        super(MessageTypeMap.getType(_name), null);
        name = _name;
    }

    public TraceMessage(int _type, String _text) {
        // Only EOF is kept as given; every other type becomes UNEXPECTED_EVENT.
        super(_type == TraceParserTokenTypes.EOF ? TraceParserTokenTypes.EOF : TraceParserTokenTypes.UNEXPECTED_EVENT,
                _text);
        name = _text;
    }

    public static TraceMessage create_BOT_TOKEN() {
        // BOT and EOF both use the EOF type; they differ only by their text, which is compared by
        // reference.
        TraceMessage bot = new TraceMessage(TraceParserTokenTypes.EOF, BOT);
        // A created BOT defaults to version 2.2.
        bot.setProperty("version", "2.2");
        return bot;
    }

    public static TraceMessage create_EOF_TOKEN(int lineno) {
        TraceMessage res = new TraceMessage(TraceParserTokenTypes.EOF, EOF);
        res.setLine(lineno);
        return res;
    }

    public boolean is_BOT_TOKEN() {
        // Compared by identity, so only tokens made by create_BOT_TOKEN match, never a message
        // whose text happens to be "BOT".
        return getType() == TraceParserTokenTypes.EOF && this.text == BOT;
    }

    public boolean is_EOF_TOKEN() {
        return getType() == TraceParserTokenTypes.EOF && this.text == EOF;
    }

    public void setType(int t) {
        // The type is fixed at construction; changing it would break is_BOT_TOKEN and
        // is_EOF_TOKEN.
        throw new UnsupportedOperationException();
    }

    public String getText() {
        return getName();
    }

    public boolean isEndMessage() {
        return getName().endsWith("_end");
    }

    /**
     * Returns message name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets thread identifier.
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    /**
     * Returns thread identifier.
     */
    public String getThreadId() {
        return threadId;
    }

    /**
     * Saves this message parameter as a property.
     *
     * @param name  parameter name
     * @param value value
     */
    public synchronized void setProperty(String name, String value) {
        // The "trace" parameter gives the thread id and is not kept among the properties.
        if ("trace".equals(name)) {
            setThreadId(value);
        } else {
            if (properties == null) {
                properties = new Properties();
            }
            properties.setProperty(name, value);
        }
    }

    /**
     * Returns message parameter as a property.
     *
     * @param name property name
     * @return property value
     */
    public String getProperty(String name) {
        if (properties == null) {
            return null;
        }
        return properties.getProperty(name);
    }

    /**
     * Returns the property by its name with default value.
     *
     * @param key          property name
     * @param defaultValue default value
     * @return property value or default, if it is not set
     */
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the property.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Saves contents of the message.
     */
    public void setContents(String value) {
        contents = value;
    }

    /**
     * Returns messages contents. In no contents specified, empty string is returned.
     */
    public String getContents() {
        return contents != null ? contents : "";
    }

    /**
     * Returns message name and its properties.
     */
    public String toString() {
        return getThreadId() + ":" + getName() + (this.properties != null ? this.properties.toString(): "");
    }
}
