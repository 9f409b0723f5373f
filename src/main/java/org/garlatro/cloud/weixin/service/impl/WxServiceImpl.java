/*
 * Builds both SDK clients once in the constructor from WxProperties, aimed at the same apiHost,
 * and offers thin operations that call the SDK and copy its beans into this project's result
 * classes. Most calls run through call, which turns SDK errors into ApiException. checkSignature,
 * the code-only getPhoneNumber and getQrcodeService reach the SDK directly.
 */
package org.garlatro.cloud.weixin.service.impl;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.api.impl.WxMaServiceImpl;
import cn.binarywang.wx.miniapp.bean.*;
import cn.binarywang.wx.miniapp.config.impl.WxMaDefaultConfigImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import me.chanjar.weixin.common.bean.WxOAuth2UserInfo;
import me.chanjar.weixin.common.bean.menu.*;
import me.chanjar.weixin.common.enums.WxType;
import me.chanjar.weixin.common.error.*;
import me.chanjar.weixin.common.util.http.SimplePostRequestExecutor;
import me.chanjar.weixin.common.util.json.*;
import me.chanjar.weixin.mp.api.*;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.result.WxMpUser;
import me.chanjar.weixin.mp.config.WxMpHostConfig;
import me.chanjar.weixin.mp.config.impl.WxMpDefaultConfigImpl;

import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.exception.ApiException;
import org.garlatro.cloud.weixin.model.*;
import org.garlatro.cloud.weixin.properties.WxProperties;
import org.garlatro.cloud.weixin.service.WxService;
import org.springframework.stereotype.Service;

/**
 * 微信公众号（WxMpService）与小程序（WxMaService）服务
 */
@Service
public class WxServiceImpl implements WxService {

    /**
     * Shared by all requests; its configuration is set once in the constructor.
     */
    private final WxMpService wxMpService = new WxMpServiceImpl();

    private final WxMaService wxMaService = new WxMaServiceImpl();

    /**
     * Properties are read only here, so later property changes never reach the clients.
     */
    public WxServiceImpl(WxProperties wxProperties) {
        WxMpDefaultConfigImpl mpConfig = new WxMpDefaultConfigImpl();
        mpConfig.setAppId(wxProperties.getAppId());
        mpConfig.setSecret(wxProperties.getSecret());
        mpConfig.setToken(wxProperties.getToken());
        mpConfig.setHostConfig(WxMpHostConfig.builder().apiHost(wxProperties.getApiHost()).build());
        wxMpService.setWxMpConfigStorage(mpConfig);
        WxMaDefaultConfigImpl maConfig = new WxMaDefaultConfigImpl();
        maConfig.setAppid(wxProperties.getMiniAppId());
        maConfig.setSecret(wxProperties.getMiniSecret());
        maConfig.setApiHostUrl(wxProperties.getApiHost());
        wxMaService.setWxMaConfig(maConfig);
    }

    /**
     * A WxErrorException becomes ApiException with code FAIL and the platform's error message; any
     * other exception, unchecked ones included, is wrapped in WxRuntimeException.
     */
    private static <T> T call(Callable<T> call) {
        try {
            return call.call();
        } catch (WxErrorException e) {
            throw new ApiException(CommonCode.FAIL, e.getError().getErrorMsg());
        } catch (Exception e) {
            throw new WxRuntimeException(e);
        }
    }

    @Override
    public String checkSignature(HttpServletRequest request) {
        // Validates timestamp, nonce and signature against the configured token; on a match the
        // echostr parameter is returned for the verification reply, otherwise null.
        return wxMpService.checkSignature(request.getParameter("timestamp"), request.getParameter("nonce"),
                request.getParameter("signature")) ? request.getParameter("echostr") : null;
    }

    @Override
    public WxXmlMessageResult messageHandle(HttpServletRequest request) {
        // Reading the body can throw IOException, hence the call wrapper.
        WxMpXmlMessage message = call(() -> WxMpXmlMessage.fromXml(request.getInputStream()));
        // Copies only these fields; a text message leaves Event and EventKey null, an event leaves
        // Content null.
        return WxXmlMessageResult.builder().MsgType(message.getMsgType()).FromUserName(message.getFromUser())
                .ToUserName(message.getToUser()).Content(message.getContent()).MsgId(message.getMsgId())
                .CreateTime(message.getCreateTime()).Event(message.getEvent()).EventKey(message.getEventKey()).build();
    }

    @Override
    public String menuCreate(List<WxMenuResult> wxMenuList) {
        WxMenu menu = new WxMenu();
        menu.setButtons(toButtons(wxMenuList));
        // Returns the string the menu service reports for the creation.
        return call(() -> wxMpService.getMenuService().menuCreate(menu));
    }

    /**
     * Recursive copy; null subButtons leave the SDK button without children.
     */
    private static List<WxMenuButton> toButtons(List<WxMenuResult> wxMenuList) {
        return wxMenuList.stream().map(item -> {
            WxMenuButton button = new WxMenuButton();
            button.setType(item.getType());
            button.setName(item.getName());
            button.setKey(item.getKey());
            button.setUrl(item.getUrl());
            if (item.getSubButtons() != null) {
                button.setSubButtons(toButtons(item.getSubButtons()));
            }
            return button;
        }).collect(Collectors.toList());
    }

    @Override
    public WxUserResult oauth2getUserInfo(String openId) {
        // Looks up by openId through the user service, not through OAuth2.
        WxMpUser user = call(() -> wxMpService.getUserService().userInfo(openId));
        return WxUserResult.builder().openId(user.getOpenId()).unionId(user.getUnionId())
                .nickname(user.getNickname()).headImgUrl(user.getHeadImgUrl()).build();
    }

    @Override
    public WxSessionResult getSessionInfo(String code) {
        WxMaJscode2SessionResult session = call(() -> wxMaService.getUserService().getSessionInfo(code));
        return WxSessionResult.builder().openId(session.getOpenid()).sessionKey(session.getSessionKey())
                .unionId(session.getUnionid()).build();
    }

    @Override
    public WxUserResult getUserInfo(String appId, String appSecret, String code) {
        // Two requests: the code becomes an OAuth2 access token for the given appId and secret,
        // then that token fetches the profile; the null language leaves the choice to the SDK.
        WxOAuth2UserInfo user = call(() -> wxMpService.getOAuth2Service().getUserInfo(
                wxMpService.getOAuth2Service().getAccessToken(appId, appSecret, code), null));
        return WxUserResult.builder().openId(user.getOpenid()).unionId(user.getUnionId())
                .nickname(user.getNickname()).headImgUrl(user.getHeadImgUrl()).build();
    }

    @Override
    @Deprecated
    public WxPhoneNumberResult getPhoneNumber(String accessToken, String code, String openId) {
        // Posts {"code": code} to the phone-number endpoint on the configured host with the
        // caller's access token instead of the service's own token.
        String response = call(() -> SimplePostRequestExecutor.create(wxMaService.getRequestHttp()).execute(
                wxMaService.getWxMaConfig().getApiHostUrl() + "/wxa/business/getuserphonenumber?access_token=" + accessToken,
                GsonHelper.buildJsonObject("code", code).toString(), WxType.MiniApp));
        // Only the phone_info member of the reply is read; openId comes from the argument.
        return toPhoneNumber(WxMaPhoneNumberInfo.fromJson(GsonParser.parse(response).get("phone_info").toString()), openId);
    }

    @Override
    public WxPhoneNumberResult getPhoneNumber(String code) throws WxErrorException {
        // Not wrapped in call, so a WxErrorException reaches the caller as declared.
        return toPhoneNumber(wxMaService.getUserService().getPhoneNoInfo(code), null);
    }

    /**
     * openId is not in the phone reply, so the caller supplies it.
     */
    private static WxPhoneNumberResult toPhoneNumber(WxMaPhoneNumberInfo info, String openId) {
        return WxPhoneNumberResult.builder().openId(openId).phoneNumber(info.getPhoneNumber())
                .purePhoneNumber(info.getPurePhoneNumber()).countryCode(info.getCountryCode()).build();
    }

    @Override
    public WxMpQrcodeService getQrcodeService() {
        // Exposes the SDK's QR-code service with this service's configuration and no error
        // conversion.
        return wxMpService.getQrcodeService();
    }
}
