// Stand-in for the Baidu search SDK's MKDrivingRouteResult (and its plan): here one plan holding one route.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
    private final Plan plan;

    MKDrivingRouteResult(MKRoute route) {
        plan = new Plan(route);
    }

    public Plan getPlan(int index) {
        return plan;
    }

    public static class Plan {
        private final MKRoute route;

        Plan(MKRoute route) {
            this.route = route;
        }

        public MKRoute getRoute(int index) {
            return route;
        }
    }
}
