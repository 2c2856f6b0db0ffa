/*
 * REST response for a SecID authentication; onParsed copies app id, sid, uid and token out of the
 * parsed data.
 */
package com.garvira.sportal.secid;

import com.garvira.sportal.entry.SPRESTRsp;

public class SPSecIDAuthResult extends SPRESTRsp {

	private static final long serialVersionUID = 1771678024909961751L;
	
	public String app_id;
	public String sid;
	public String uid;
	public String token;
	
	public SPSecIDAuthResult() {
		
	}
	
	@Override
	protected void onParsed() {
		app_id = data.getStr("app_id");
		sid = data.getStr("sid");
		uid = data.getStr("uid");
		// The token arrives under the key verify_token.
		token = data.getStr("verify_token");
	}
}
