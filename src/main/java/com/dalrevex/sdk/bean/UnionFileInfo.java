package com.dalrevex.sdk.bean;

/** A game resource file entry (getFile answers an empty list of them). */
public class UnionFileInfo {
}
