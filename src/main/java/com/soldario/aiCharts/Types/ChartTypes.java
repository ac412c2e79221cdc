package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartType;

import java.util.HashMap;

/** registry of the chart types: one shared instance per type class, names for xml. */
public final class ChartTypes {
	/** all types known by name. */
	@SuppressWarnings("unchecked")
	private static final Class<? extends ChartType>[] TYPES = new Class[] { ChartLineType.class, ChartAreaType.class, ChartColumnType.class,
	        ChartRadarAreaType.class, ChartRangeAreaType.class, ChartRangeColumnType.class, ChartRoseType.class, ChartSplineAreaType.class,
	        ChartSplineType.class, ChartStackedArea100Type.class, ChartStackedAreaType.class, ChartStackedColumn100Type.class,
	        ChartStackedColumnType.class, ChartStepAreaType.class, ChartStepLineType.class };

	/** created instances. */
	private static final HashMap<Class<? extends ChartType>, ChartType> s_instances = new HashMap<>();

	private ChartTypes() {}

	/** type of a new series: Column. */
	public static ChartType getDefault() {
		return get(ChartColumnType.class);
	}

	/** the shared instance of %type, created on first request. */
	public static synchronized ChartType get(Class<? extends ChartType> type) {
		ChartType result = s_instances.get(type);

		if (result == null) {
			try {
				result = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("cannot create chart type " + type.getName(), e); //$NON-NLS-1$
			}
			s_instances.put(type, result);
		}

		return result;
	}

	/** the shared instance of the type named %name (see getName, case ignored), or null if unknown. */
	public static ChartType get(String name) {
		for (Class<? extends ChartType> type : TYPES)
			if (getName(type).equalsIgnoreCase(name))
				return get(type);

		return null;
	}

	/** name of %type: the class name without "Chart" and "Type", e.g. "Line", "StackedColumn100". */
	public static String getName(Class<? extends ChartType> type) {
		String name = type.getSimpleName();

		if (name.startsWith("Chart")) //$NON-NLS-1$
			name = name.substring(5);
		if (name.endsWith("Type")) //$NON-NLS-1$
			name = name.substring(0, name.length() - 4);

		return name;
	}
}
