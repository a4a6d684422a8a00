/*
 * Gives this app package its GCM intent service, inheriting every behaviour unchanged.
 */
package com.garrolia.piccolaitalia;

import com.garrolia.BaseGCMIntentService;

public class GCMIntentService extends BaseGCMIntentService {
	
}
