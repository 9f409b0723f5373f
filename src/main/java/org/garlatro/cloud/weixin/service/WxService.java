package org.garlatro.cloud.weixin.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpQrcodeService;

import org.garlatro.cloud.weixin.model.WxMenuResult;
import org.garlatro.cloud.weixin.model.WxPhoneNumberResult;
import org.garlatro.cloud.weixin.model.WxSessionResult;
import org.garlatro.cloud.weixin.model.WxUserResult;
import org.garlatro.cloud.weixin.model.WxXmlMessageResult;

/**
 * Of all these methods, only the single-argument getPhoneNumber declares the checked
 * WxErrorException, so its callers must handle it; the deprecated overload also takes an access
 * token and openId. getUserInfo receives the app id and secret on each call, and getQrcodeService
 * returns the library's WxMpQrcodeService itself, not a wrapped result.
 */
public interface WxService {
	
	/**
     * 校验服务器
     * @param request
     * @return
     */
    String checkSignature(HttpServletRequest request);

    /**
     * 处理信息
     * @param request
     * @return
     */
    WxXmlMessageResult messageHandle(HttpServletRequest request);
    
    
    /**
     * 微信菜单刷新
     * @param wxMenuList
     * @return
     */
    String menuCreate(List<WxMenuResult> wxMenuList);

    /**
     * 授权登录获取用户信息
     * @param openId
     * @return
     */
    WxUserResult oauth2getUserInfo(String openId);
    
    /**
     * 微信小程序获取session
     * @param code
     * @return
     */
    WxSessionResult getSessionInfo(String code);
    
    /**
     * 获取微信用户信息
     * @param appId
     * @param appSecret
     * @param code
     * @return
     */
    WxUserResult getUserInfo(final String appId,final String appSecret,final String code);

    
    /**
     * @param accessToken
     * @param code
     * @param openId
     * @return
     */
    @Deprecated
    WxPhoneNumberResult getPhoneNumber(String accessToken,String code,String openId);
    
    /**
     * 获取微信手机新方法
     * @param code
     * @return
     * @throws WxErrorException
     */
    WxPhoneNumberResult getPhoneNumber(String code)throws WxErrorException;
    
    /**
     * @return WxMpQrcodeService
     */
    WxMpQrcodeService getQrcodeService();
    
    
}
