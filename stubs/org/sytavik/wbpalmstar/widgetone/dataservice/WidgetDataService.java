// Stand-in for the web engine's widget data service: the running widget's data.
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class WidgetDataService {
    public static final WidgetData widgetData = new WidgetData();

    public static class WidgetData {
        public String m_appId;
        public int m_spaceStatus;
        public int m_widgetAdStatus;
        public String[] disablePlugins;
        public String[] disableRootWindows;
        public String[] disableSonWindows;
    }
}
