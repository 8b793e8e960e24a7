package com.lorreno.inipay.escrow.actions;

/**
 * INIPay 에스크로서비스 처리를 위한 추상 클래스.
 */
public abstract class INIescrowAction{
}
