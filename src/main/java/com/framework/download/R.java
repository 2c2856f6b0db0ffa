package com.framework.download;

public final class R {
}
