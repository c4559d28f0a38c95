/*
 * Builds web page URLs for forum, live chat, payment live chat and service pages from a lazily
 * created singleton. Each URL starts from a base chosen by this class's own Platform enum, which
 * is separate from IGGSDKConstant.IGGPlatform and defaults to IGG, then appends the game id from
 * IGGSDK and values from the current IGGAccountSession. When no session exists, the signed key and
 * id parameters become empty strings.
 */
package com.syvitia.sdk;

import android.net.Uri;
import android.os.Build;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

public class IGGURLBundle {
    public enum Platform {
        IGG,
        FANTASY_PLUS
    }

    private static IGGURLBundle instance;
    private Platform mPlatform = Platform.IGG;

    private IGGURLBundle(){
    }

    public static IGGURLBundle sharedInstance(){
        if(instance == null){
            instance  = new IGGURLBundle();
        }
        return instance;
    }
    public void setPlatform(Platform platform){
        mPlatform = platform;
    }

    private String getUrl(){
        String url;
        switch (mPlatform){
            case IGG:
                url = "https://goto.publisher.example";
                break;
            case FANTASY_PLUS:
                url = "https://goto.partner.example";
                break;
            // Needed so url is definitely assigned in Java; it repeats the IGG base.
            default:
                url = "https://goto.publisher.example";
        }
        return url;
    }

    public String forumURL(){
        String url = getUrl();
        url += "/game/forum/" + IGGSDK.sharedInstance().getGameId();
        url += "?signed_key=" + readAccessKey();
        return url;
    }
    
    public String livechatURL(){
        String url = getUrl();
        url += "/game/livechat/" + IGGSDK.sharedInstance().getGameId();
        url += "?signed_key=" + readAccessKey();
        url += "&uid=" + readIGGId();
        // The same IGG id fills both uid and username.
        url += "&username=" + readIGGId();
        url += "&game_info=" + DeviceUtil.getGameInfo(IGGSDK.sharedInstance().getContext());
        return url;
    }
    
    public String paymentLivechatURL(){
        String url = getUrl();
        url += "/game/livechat/" + IGGSDK.sharedInstance().getGameId() + "/payment";
        url += "?signed_key=" + readAccessKey();
        url += "&uid=" + readIGGId();
        url += "&username=" + readIGGId();
        url += "&game_info=" + DeviceUtil.getGameInfo(IGGSDK.sharedInstance().getContext());
        return url;
    }

    public String serviceURL(){
        String url = getUrl();
        url += "/game/service/" + IGGSDK.sharedInstance().getGameId();
        url += "?mobile=1";
        url += "&login=1";
        url += "&signed_key=" + readAccessKey();
        url += "&dev_ver=" + Uri.encode(Build.MODEL);
        url += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getContext());
        // The l parameter is sent with an empty value.
        url += "&l=";
        return url;
    }

    private String readIGGId(){
        // Reads the static currentSession directly rather than restoring one, so it reflects
        // whichever session is current at call time.
        return IGGAccountSession.currentSession == null ? "" :
                IGGAccountSession.currentSession.getIGGId();
    }

    private String readAccessKey(){
        return IGGAccountSession.currentSession == null ? "" :
                IGGAccountSession.currentSession.getAccesskey();
    }
}
