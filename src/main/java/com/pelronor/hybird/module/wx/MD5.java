package com.pelronor.hybird.module.wx;

public class MD5 {
}
