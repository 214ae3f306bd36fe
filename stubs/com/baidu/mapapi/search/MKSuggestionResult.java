// Stand-in for the Baidu search SDK's MKSuggestionResult: a result kind this stand-in never produces (named by MKSearchListener).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
