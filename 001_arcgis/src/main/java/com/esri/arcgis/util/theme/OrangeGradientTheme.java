/*
 * Supplies a Kunststoff gradient theme named "Orange Gradient" whose four getters each build a new
 * ColorUIResource from a fixed RGB integer on every call: one for the reflection end and one for
 * the shadow end, for ordinary and for text components.
 */
package com.esri.arcgis.util.theme;

import javax.swing.plaf.ColorUIResource;

import com.incors.plaf.kunststoff.KunststoffGradientTheme;

/**
 * Orange Kunststoff gradients, in the colours the adf programs give Thinlet.
 */
public class OrangeGradientTheme extends KunststoffGradientTheme {

	public String getName() {
		return "Orange Gradient";
	}

	public ColorUIResource getComponentGradientColorReflection() {
		return new ColorUIResource(0xffcc66);
	}

	/**
	 * Shares its RGB value with OrangeTheme.getPrimary1, and the text shadow below shares one with
	 * getSecondary3, so changing one theme leaves the other as it is.
	 */
	public ColorUIResource getComponentGradientColorShadow() {
		return new ColorUIResource(0xcc6600);
	}

	public ColorUIResource getTextComponentGradientColorReflection() {
		return new ColorUIResource(0xffffff);
	}

	public ColorUIResource getTextComponentGradientColorShadow() {
		return new ColorUIResource(0xeeeecc);
	}
}
