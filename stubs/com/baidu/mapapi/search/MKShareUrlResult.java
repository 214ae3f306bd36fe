// Stand-in for the Baidu search SDK's MKShareUrlResult: a result kind this stand-in never produces (named by MKSearchListener).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
