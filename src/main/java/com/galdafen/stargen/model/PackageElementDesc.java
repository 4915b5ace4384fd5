/*
 * Base for elements owned by a package: it stores the owning package and builds comparison keys
 * and containment checks on top of it.
 */
package com.galdafen.stargen.model;

/**
 * Package element.
 */
public abstract class PackageElementDesc extends ReportElement {

	public PackageElementDesc(String id) {
		super(id);
	}


	/**
	 * Returns package.
	 * 
	 * @return Package.
	 */
	public PackageDesc getPackage() {
		return thePackage;
	}

	/**
	 * Sets package.
	 * 
	 * @param thePackage Package.
	 */
	public void setPackage(PackageDesc thePackage) {
		this.thePackage = thePackage;
	}

	protected String getCompareAttr() {
		// Prefixes the package's key with a dot, e.g. package key p and identifier s give p.s; the
		// package must be set before this is called.
		return thePackage.getCompareAttr() + '.' + getIdentifier();
	}

	public boolean isInElement(ReportElement element) {
		if (equals(element) || getPackage().isInElement(element))
			return true;
		return false;
 	}

	private PackageDesc thePackage;
}
