package com.soldario.aiCharts.Base;

/**
 * Key of a custom series/point attribute (e.g. line break mode, point width). The key object itself identifies the
 * attribute, its default value is returned while no series or point sets it.
 */
public final class ChartCustomAttribute<T> {
	private final String m_name;
	private final Class<?> m_ownerType;
	private final Class<T> m_valueType;
	private final T m_defaultValue;

	private ChartCustomAttribute(String name, Class<?> ownerType, Class<T> valueType, T defaultValue) {
		m_name = name;
		m_ownerType = ownerType;
		m_valueType = valueType;
		m_defaultValue = defaultValue;
	}

	/** create the attribute key %name declared by %ownerType with values of %valueType. */
	public static <T> ChartCustomAttribute<T> register(String name, Class<?> ownerType, Class<T> valueType, T defaultValue) {
		return new ChartCustomAttribute<T>(name, ownerType, valueType, defaultValue);
	}

	public String getName() {
		return m_name;
	}

	/** chart type that declares the attribute. */
	public Class<?> getOwnerType() {
		return m_ownerType;
	}

	public Class<T> getValueType() {
		return m_valueType;
	}

	/** value used when neither point nor series sets the attribute. */
	public T getDefaultValue() {
		return m_defaultValue;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
