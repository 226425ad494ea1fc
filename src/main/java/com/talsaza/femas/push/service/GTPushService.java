/*
 * Subclasses the SDK's PushService, adding and overriding nothing.
 */
package com.talsaza.femas.push.service;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService {

}
