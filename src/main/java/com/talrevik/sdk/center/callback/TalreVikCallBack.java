package com.talrevik.sdk.center.callback;

import com.talrevik.user.bean.User;

import java.util.List;

/**
 * @Description: 回调数据的接口
 */
public class TalreVikCallBack {

    /**
     * @describe 初始化接口回调
     */
    public interface InitSDKCallback {
        // 初始化成功
        void initSucess(String msg);

        // 初始化失败
        void initFail(String msg);

    }

    /**
     * @describe 用户在管理中心的回调
     */

    public interface UserCallBack {
        // 获取用户数据成功
        void loginSuccess(User user);

        // 获取用户数据失败
        void loginFail(User user);

        // 登录异常
        void loginUnKnowException();

        // 取消登录
        void loginCancel();

    }

    /**
     * @describe 用户支付接口回调
     */
    public interface PayCallBack {
        // 正在支付
        void paying(String msg);

        // 支付成功, 等待服务器发货
        void paySucess(String msg);

        // 支付失败
        void payFail(String msg);

        // 支付取消
        void payCancel(String msg);

        void payClose(String msg);

        // 支付错误
        void unKnownException();

        //支付时网络不佳，无法获取回调参数进行二次校验
        void payNetWorkError(String msg);

    }

    /**
     * @describe 分享回调
     */
    public interface ShareCallback {
        //分享成功
        void shareSuccess(String msg);

        //分享失败
        void shareFail(String msg);

        // 取消分享
        void shareCancel();
    }

    /**
     * @describe 邀请好友回调
     */
    public interface InviteCallback {
        //邀请成功
        void inviteSuccess(String msg, List<String> success);

        //邀请失败
        void inviteFail(String msg);

        // 取消邀请
        void inviteCancel();
    }

    /**
     * Result of the exit confirmation dialog: RCDialog calls success for the yes button and cancel
     * for the no button, each after dismissing itself.
     */
    public interface ExitCallback {
        //要退出游戏
        void success();

        //取消退出
        void cancel();
    }

}
