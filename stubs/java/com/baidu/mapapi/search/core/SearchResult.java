package com.baidu.mapapi.search.core;

/** Stand-in for Baidu's SearchResult: the outcome of a search. */
public class SearchResult {

    /**
     * Only three codes here; Baidu's ERRORNO has many more.
     */
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
