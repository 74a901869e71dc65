/*
 * Defines a Kunststoff theme named "Orange" by overriding its three primary and three secondary
 * colour getters. Each getter returns a new ColorUIResource built from a fixed RGB integer.
 */
package com.esri.arcgis.util.theme;

import javax.swing.plaf.ColorUIResource;

import com.incors.plaf.kunststoff.KunststoffTheme;

/**
 * Orange Kunststoff theme, in the colours the adf programs give Thinlet.
 */
public class OrangeTheme extends KunststoffTheme {

	public String getName() {
		return "Orange";
	}

	/**
	 * Every call makes a fresh object, so two calls never return the same instance even though the
	 * colours are equal.
	 */
	protected ColorUIResource getPrimary1() {
		return new ColorUIResource(0xcc6600);
	}

	protected ColorUIResource getPrimary2() {
		return new ColorUIResource(0xffcc66);
	}

	protected ColorUIResource getPrimary3() {
		return new ColorUIResource(0xededcb);
	}

	protected ColorUIResource getSecondary1() {
		return new ColorUIResource(0x999966);
	}

	protected ColorUIResource getSecondary2() {
		return new ColorUIResource(0xcccc99);
	}

	protected ColorUIResource getSecondary3() {
		return new ColorUIResource(0xeeeecc);
	}
}
