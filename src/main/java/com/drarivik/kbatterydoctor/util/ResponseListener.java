package com.drarivik.kbatterydoctor.util;

/**
 * 返回监听
 * 
 */
public interface ResponseListener
{
}
