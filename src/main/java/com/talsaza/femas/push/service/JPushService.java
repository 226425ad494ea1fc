/*
 * Subclasses the JPush SDK's JCommonService, adding and overriding nothing.
 */
package com.talsaza.femas.push.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
  
}
