package com.galdafen.stargen.model;

import com.galdafen.stargen.template.DocumentContext;
import com.galdafen.trace.structure.Trace;
import com.galdafen.trace.structure.Utils;

/**
 * Holds one call parameter for display: its type shortened by DocumentContext.encodeShort at the
 * given compression, its name, and either its XML value or, when there is none, its plain string
 * value.
 */
class Value {
    private String encodedType;
    private String name;
    private String xmlValue;
    private String stringValue;

    public Value(Trace.Value val, int compression) {
        encodedType = DocumentContext.encodeShort(val.getType(), compression);
        name = val.getName();
        xmlValue = val.getXmlValue();
        // stringValue is filled only when there is no XML value, so an XML-valued parameter always
        // has a null string value.
        if (getXmlValue() == null) {
            stringValue = val.getValue();
        }
    }

    public String getEncodedType() {
        return encodedType;
    }

    public String getName() {
        return name;
    }

    public String getXmlValue() {
        return xmlValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getPureStringValue() {
        return Utils.decodeXML(stringValue, true);
    }
}
