// Stand-in for the Youzan store SDK (com.youzan.sdk.http.engine.QueryError).
package com.youzan.sdk.http.engine;

public class QueryError {
}
