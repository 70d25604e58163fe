package com.drarivik.kbatterydoctor.util;

/**
 * 请求标记接口
 */
public interface RequestMarker
{

}
