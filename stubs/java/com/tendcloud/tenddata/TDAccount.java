package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData analytics SDK's account types.
 */
public final class TDAccount {
    public enum AccountType {REGISTERED}
}
