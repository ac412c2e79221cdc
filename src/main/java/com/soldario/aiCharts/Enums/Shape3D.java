package com.soldario.aiCharts.Enums;

/** shape of a 3D column. */
public enum Shape3D {
	Box, Cylinder, Cone, Pyramid
}
