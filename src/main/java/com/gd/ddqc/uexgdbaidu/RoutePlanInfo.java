/*
 * Holds a route's start and end nodes and their cities. Setters fill it and getters read it back;
 * nothing is checked or derived.
 */
package com.gd.ddqc.uexgdbaidu;

import com.baidu.mapapi.search.MKPlanNode;

/**
 * The two ends of a route to plan, each with its city.
 */
public class RoutePlanInfo {
	private String startCity;
	private String endCity;
	private MKPlanNode startNode;
	private MKPlanNode endNode;

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public MKPlanNode getStartNode() {
		return startNode;
	}

	public void setStartNode(MKPlanNode startNode) {
		this.startNode = startNode;
	}

	public MKPlanNode getEndNode() {
		return endNode;
	}

	public void setEndNode(MKPlanNode endNode) {
		this.endNode = endNode;
	}

	/**
	 * Reports only whether route planning succeeded, with no route data.
	 */
	public interface OnRoutePlanCallback {
		void onRoutePlanResultOk(boolean isOk);
	}
}
