/*
 * Sorts chart series into layers along the depth axis and into slots placed side by side within a
 * layer. refresh walks the series in order and merges stacked series of one type and stack-group
 * attribute into a StackedGroup. When clustering is on, it also merges side-by-side items into a
 * SideBySideGroup, and each new group or ungrouped series becomes one depth entry. The query
 * methods read the three lists that refresh rebuilds, so refresh must run after the series or
 * clustering change and before any lookup. Every lookup scans groups in creation order, and the
 * first match wins.
 */
package com.soldario.aiCharts.Base;

import java.util.ArrayList;

final class ChartSeriesOrderManager {
    // +---------------------+
    // |                     |
    // |       Variables     |
    // |                     |
    // +---------------------+
    private final ArrayList m_depthGroups = new ArrayList(); // <Object> collection of ChartSeries, StackedGroup or SideBySideGroup
    /**
     * Side-by-side groups in creation order; empty after a refresh with clustered false, which
     * makes getSbsSize return 1 and getSbsIndex 0 for every series.
     */
    private final ArrayList<SideBySideGroup> m_sbsGroups = new ArrayList<SideBySideGroup>();
    /**
     * Every stacked group, including those nested inside a side-by-side group, so getStackedGroup
     * finds them without walking m_depthGroups.
     */
    private final ArrayList<StackedGroup> m_stackedGroups = new ArrayList<StackedGroup>();
    /**
     * Kept from refresh so getDepthIndex applies the same side-by-side rule that built the groups.
     */
    private boolean m_clustered = false;

    // +---------------------+
    // |                     |
    // |        Methods      |
    // |                     |
    // +---------------------+
    public void refresh(final ArrayList<ChartSeries> collection, final boolean clustered) {
        // clear all grouping
        m_depthGroups.clear();
        m_sbsGroups.clear();
        m_stackedGroups.clear();

        m_clustered = clustered;

        for (final ChartSeries s : collection) {
            final ChartType type = s.getType();

            // group all stacked series
            if (type.isStacked()) {
                // Joins the earliest group with the same chart type and an equal stack-group
                // attribute, two null attributes counting as equal.
                StackedGroup stackGroup = getStackedGroup(s, true);

                if (stackGroup == null) {
                    // create new group and add series directly to it
                    stackGroup = new StackedGroup(s);
                    m_stackedGroups.add(stackGroup);

                    // if we have SideBySide series, we may potentially place this
                    // group as one of its items
                    if (type.isSideBySide() && clustered) {
                        // Only the series that opens a stack reaches this step, so a stack takes
                        // one slot however many series it later gains.
                        SideBySideGroup sbsGroup = getSideBySideGroup(s, true);

                        if (sbsGroup == null) {
                            // create new group and add the stacked group to it
                            sbsGroup = new SideBySideGroup(stackGroup);
                            m_sbsGroups.add(sbsGroup);

                            m_depthGroups.add(sbsGroup);
                        } else {
                            // A side-by-side group led by a stack accepts any series of the same
                            // type, so stacks with different stack-group attributes share one
                            // depth entry: stack a then stack b of one type give one entry with
                            // two slots.
                            sbsGroup.items.add(stackGroup);
                        }
                    } else {
                        // add group as is
                        m_depthGroups.add(stackGroup);
                    }
                } else {
                    // Later members skip the side-by-side step and inherit the slot their stack
                    // already holds.
                    stackGroup.items.add(s);
                }
            } else {
                // group all side by side series
                if (type.isSideBySide() && clustered) {
                    SideBySideGroup sbsGroup = getSideBySideGroup(s, true);

                    if (sbsGroup == null) {
                        // create new group and add series directly to it
                        sbsGroup = new SideBySideGroup(s);
                        m_sbsGroups.add(sbsGroup);

                        m_depthGroups.add(sbsGroup);
                    } else {
                        sbsGroup.items.add(s);
                    }
                } else {
                    // add series as is
                    m_depthGroups.add(s);
                }
            }
        }
    }

    /**
     * Return depth, number of depth groups.
     *
     * @return Returns number of Depth groups.
     */
    public int getDepth() {
        return m_depthGroups.size();
    }

    /**
     * Maps the series to the object stored in m_depthGroups: first its stack, then the
     * side-by-side group holding that stack. Returns -1 for a series absent from the last refresh,
     * because the null stack or group is never in the list.
     */
    public int getDepthIndex(final ChartSeries s) {
        Object toFind = s;
        final ChartType type = s.getType();

        if (type.isStacked()) {
            toFind = getStackedGroup(toFind, false);
        }

        if (type.isSideBySide() && m_clustered) {
            toFind = getSideBySideGroup(toFind, false);
        }

        return m_depthGroups.indexOf(toFind);
    }

    /**
     * Counts slots in the series' side-by-side group, a whole stack counting as one slot, and
     * gives 1 when there is no such group. It does not test m_clustered, relying on m_sbsGroups
     * being empty when clustering is off.
     */
    public int getSbsSize(final ChartSeries s) {
        Object toFind = s;
        final ChartType type = s.getType();

        if (type.isStacked()) {
            toFind = getStackedGroup(s, false);
        }

        final SideBySideGroup sbsGroup = getSideBySideGroup(toFind, false);
        return (sbsGroup == null) ? 1 : sbsGroup.items.size();
    }

    /**
     * Slot position inside that group; in the two-stack example any series of stack b gives index
     * 1 with size 2.
     */
    public int getSbsIndex(final ChartSeries s) {
        Object toFind = s;
        final ChartType type = s.getType();

        if (type.isStacked()) {
            toFind = getStackedGroup(s, false);
        }

        final SideBySideGroup sbsGroup = getSideBySideGroup(toFind, false);
        return (sbsGroup == null) ? 0 : sbsGroup.items.indexOf(toFind);
    }

    /**
     * Returns the stack's own list rather than a copy, so changing it alters the grouping until
     * the next refresh; null for a series in no stack.
     */
    public ArrayList<ChartSeries> getStackGroup(final Object s) {
        final StackedGroup stackGroup = getStackedGroup(s, false);
        return (stackGroup == null) ? null : stackGroup.items;
    }

    /**
     * With findCompatible true it finds a group the series may join; with false it finds the group
     * already holding the object by list membership.
     */
    private SideBySideGroup getSideBySideGroup(final Object s, final boolean findCompatible) {
        SideBySideGroup result = null;

        final int count = m_sbsGroups.size();
        for (int i = 0; i < count; i++) {
            final SideBySideGroup sbsGroup = m_sbsGroups.get(i);

            if ((findCompatible && sbsGroup.isCompatible(s))
                    || (!findCompatible && sbsGroup.contains(s))) {
                result = sbsGroup;
                break;
            }
        }

        return result;
    }

    /**
     * Same search as getSideBySideGroup, over stacked groups only.
     */
    private StackedGroup getStackedGroup(final Object s, final boolean findCompatible) {
        StackedGroup result = null;

        final int count = m_stackedGroups.size();
        for (int i = 0; i < count; i++) {
            final StackedGroup stackGroup = m_stackedGroups.get(i);

            if ((findCompatible && stackGroup.isCompatible(s))
                    || (!findCompatible && stackGroup.contains(s))) {
                result = stackGroup;
                break;
            }
        }

        return result;
    }

    static class StackedGroup {
        public final ArrayList<ChartSeries> items = new ArrayList<ChartSeries>();

        public StackedGroup(final ChartSeries first) {
            items.add(first);
        }

        public boolean contains(final Object o) {
            return items.contains(o);
        }

        /**
         * other is cast to ChartSeries, which holds because refresh is the only caller asking for
         * compatibility and always passes a series.
         */
        public boolean isCompatible(final Object other) {
            boolean result = false;

            // Checking the first member is enough: every later member passed this same test
            // against it, so the group shares one type and attribute.
            final ChartSeries first = items.get(0);
            final ChartSeries next = (ChartSeries) other;

            if (first.getType() == next.getType()) {
                final String leftStackGroup = next.getAttribute(ChartType.INTERNAL_STACK_GROUP);
                final String rightStackGroup = first.getAttribute(ChartType.INTERNAL_STACK_GROUP);

                if (leftStackGroup == null) {
                    result = rightStackGroup == null;
                } else {
                    result = leftStackGroup.equals(rightStackGroup);
                }
            }

            return result;
        }
    }

    static class SideBySideGroup {
        /**
         * Each entry is one slot, either a ChartSeries or a StackedGroup.
         */
        public final ArrayList items = new ArrayList();

        public SideBySideGroup(final Object first) {
            items.add(first);
        }

        public boolean contains(final Object o) {
            return items.contains(o);
        }

        public boolean isCompatible(final Object other) {
            boolean result = false;

            final Object firstObj = items.get(0);
            ChartSeries first = null;

            // The first item decides the rule: a stack-led group compares only types, a series-led
            // group also compares stack-group attributes.
            if (firstObj instanceof StackedGroup) {
                // group starts from a stacked group, compare with its first series
                final StackedGroup groupItem = (StackedGroup) firstObj;
                first = groupItem.items.get(0);
            } else {
                first = (ChartSeries) firstObj;
            }

            final ChartSeries next = (ChartSeries) other;
            if (first.getType() == next.getType()) {
                final String leftStackGroup = next.getAttribute(ChartType.INTERNAL_STACK_GROUP);
                final String rightStackGroup = first.getAttribute(ChartType.INTERNAL_STACK_GROUP);

                // Stacks of one type sit side by side whatever their stack groups.
                if (firstObj instanceof StackedGroup) {
                    result = true;
                } else if (leftStackGroup == null) {
                    result = rightStackGroup == null;
                } else {
                    result = leftStackGroup.equals(rightStackGroup);
                }
            }

            return result;
        }
    }
}
