/*
 * Turns login types into views and codes. createButton maps a UserType to the matching third-party
 * login button view. The other two methods read the string-array resource
 * g1_sdk_third_login_type_array: one lists the configured types as short codes in resource order,
 * the other checks whether one type is present. The listing parses each entry with
 * UserType.toUserType, while the check compares raw entries with enum constant names, so the two
 * read the same resource differently.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.LoginPresenter;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.TWAuthorizedLoginBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * 构建各个第三方的登录按钮的工厂类
 */
public class AuthorizedButtonFactory {

    /**
     * 返回相应的UserType对应的第三方登录按钮View
     */
    public static BaseAuthorizedLoginButton createButton(UserType userType, Context context,
                                                         LoginPresenter presenter, ResultCallback callback) {
        // Stays null for any type without a case here, such as MIGRATE_CODE, so callers must
        // handle a null button.
        BaseAuthorizedLoginButton button = null;
        // Switching on a null enum throws NullPointerException, so userType must be non-null.
        switch (userType) {
            case GOOGLE_TYPE:
            // HUAWEI_TYPE falls through to GOOGLE_TYPE and gets the same Google button view.
            case HUAWEI_TYPE:
                button = new GoogleAuthrizedLoginBtn(context, presenter, callback);
                break;
            case FACEBOOK_TYPE:
                button = new FbAuthorizedLoginBtn(context, presenter, callback);
                break;
            case TWITTER_TYPE:
                button = new TWAuthorizedLoginBtn(context, presenter, callback);
                break;
            case LINE_TYPE:
                button = new LineAuthorizedLoginBtn(context, presenter, callback);
                break;
            case NAVER_TYPE:
                button = new NaverAuthorizedLoginBtn(context, presenter, callback);
                break;
            case ANYNOMOUS_TYPE:
                button = new GuestAuthorizedLoginBtn(context, presenter, callback);
                break;
            default:
                break;
        }

        return button;
    }

    /**
     * 获取支持的第三方登陆类型
     * 保持支持类型的顺序
     */
    public static List<String> getThirdLoginTypes(Context context) {
        // Codes are appended in resource order, so the returned list follows the configured order.
        List<String> types = new ArrayList<String>();
        try {
            String[] supportTypes = context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));
            for (String type : supportTypes) {
                UserType userType = UserType.toUserType(type);
                // An entry parsed to a type with no case below, such as ANYNOMOUS_TYPE, adds
                // nothing; e.g. entries parsed as FACEBOOK_TYPE, ANYNOMOUS_TYPE, GOOGLE_TYPE give
                // ["fb", "gp"].
                switch (userType) {
                    case FACEBOOK_TYPE:
                        types.add("fb");
                        break;
                    case LINE_TYPE:
                        types.add("ln");
                        break;
                    case NAVER_TYPE:
                        types.add("nv");
                        break;
                    case HUAWEI_TYPE:
                        types.add("hw");
                        break;
                    case GOOGLE_TYPE:
                        types.add("gp");
                        break;
                    case TWITTER_TYPE:
                        types.add("tw");
                        break;
                    case MIGRATE_CODE:
                        types.add("mg");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource, is only printed; the codes gathered before
            // it are still returned, which may be an empty list.
            e.printStackTrace();
        }
        return types;
    }

    /**
     * 检查是否支持指定的第三方登录类型
     *
     * @return 如果支持则返回true，否则返回false
     */
    public static boolean isThirdLoginSupported(Context context, UserType userType) {
        // Unlike getThirdLoginTypes, entries are not parsed and no exception is caught here, so a
        // missing resource reaches the caller.
        String[] supportTypes = context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));
        if (supportTypes != null) {
            for (String type : supportTypes) {
                // Exact, case-sensitive match against the enum constant name, so an entry must
                // read like "FACEBOOK_TYPE" for that type to count as supported.
                if (type.equals(userType.name())) {
                    return true;
                }
            }
        }
        return false;
    }
}
