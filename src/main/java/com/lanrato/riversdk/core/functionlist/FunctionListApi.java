package com.lanrato.riversdk.core.functionlist;

/**
 * The same debug switch under the name the share code imports; see core.FunctionListApi.
 */
public class FunctionListApi extends com.lanrato.riversdk.core.FunctionListApi {
}
