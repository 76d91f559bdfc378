package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA statistics SDK (com.tencent.stat), which can't be had here: the
 * checked exception StatService.startStatService declares. The stand-in never throws it.
 */
public class MtaSDkException extends Exception {
    private static final long serialVersionUID = 1L;
}
