package com.dalrevex.sdk.bean;

/** Download progress of a game resource file (queryFileDownloadProgress). */
public class UnionProgress {
}
