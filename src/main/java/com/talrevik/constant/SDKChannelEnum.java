/*
 * Maps the account and payment channel constants to fixed numeric string ids, held in two EnumMaps
 * that the static initializer fills once when the class loads. Account channels convert both ways:
 * getChannelId looks up the id for a constant, and getChannelEnum compares an id string against
 * each account entry in turn. The payment map is public and has no lookup method here.
 */
package com.talrevik.constant;

import java.util.EnumMap;

public class SDKChannelEnum {

    public enum PaymentChannel{
        APP_STORE,
        GOOLE_PLAY,
        THIRD_PAYMENT
    }

    public enum AccountChannel{
        FACEBOOK,
        GOOGLE,
        TWITTER
    }

    /**
     * Keyed by every AccountChannel constant, so a get for a non-null constant never returns null
     * after class initialization.
     */
    private static final EnumMap<AccountChannel, String> accountChannel;
    public static final EnumMap<PaymentChannel, String> paymentChannel;

    static {
        accountChannel = new EnumMap<AccountChannel, String>(AccountChannel.class);

        accountChannel.put(AccountChannel.FACEBOOK,"100000");
        accountChannel.put(AccountChannel.GOOGLE,"100001");
        accountChannel.put(AccountChannel.TWITTER,"100002");

        paymentChannel = new EnumMap<PaymentChannel, String>(PaymentChannel.class);

        paymentChannel.put(PaymentChannel.APP_STORE,"200000");
        paymentChannel.put(PaymentChannel.GOOLE_PLAY,"200001");
        paymentChannel.put(PaymentChannel.THIRD_PAYMENT,"200003");
    }

    public static String getChannelId(AccountChannel channelEnum){
        return accountChannel.get(channelEnum);
    }

    /**
     * Compares against FACEBOOK, then GOOGLE, then TWITTER. For example, "100001" returns GOOGLE,
     * while an unknown id or null returns null because equals on a stored id is false for both.
     */
    public static AccountChannel getChannelEnum(String channelId){
        if(accountChannel != null){
            if (accountChannel.containsKey(AccountChannel.FACEBOOK )
                    && accountChannel.get(AccountChannel.FACEBOOK).equals(channelId)) {
                return AccountChannel.FACEBOOK;
            }

            if (accountChannel.containsKey(AccountChannel.GOOGLE )
                    && accountChannel.get(AccountChannel.GOOGLE).equals(channelId)) {
                return AccountChannel.GOOGLE;
            }

            if(accountChannel.containsKey(AccountChannel.TWITTER)
                    && accountChannel.get(AccountChannel.TWITTER).equals(channelId)){
                return AccountChannel.TWITTER;
            }
        }

        return null;
    }
}
