/*
 * Store configuration for the Play store build and base class of AmazonStore and SamsungStore.
 * getTicketQuery builds a query string from values read out of an encrypted TicketStore under
 * baseDir. It starts with a saved session id, then adds either the VIEW intent's query with keys
 * renamed or the saved email and member code. API URLs come from the ServerUrls singleton and
 * sign-in pages from ServiceSettings, so their values follow whatever those singletons hold.
 */
package com.norratro.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.utils.net.TicketStore;

public class GooglePlayStore extends AbstractStore {
	  // ------------------------------------------------------------------------
	  // re-define the methods of the interface
	  // ------------------------------------------------------------------------

	  @Override public int getStoreType() { return 2; }
	  /**
	   * Links to the calling package's listing; appId is not used.
	   */
	  @Override public String getExternalMarketUrl(Context context, String appId) {return ("https://play.google.com/store/apps/details?id=" + context.getPackageName()); }

	  @Override
	  public final String getTicketQuery(Intent intent, String baseDir) {
	      // Starts empty, so each '&' is added only when something already precedes it; an empty
	      // result means no value was found.
	      String ticket = "";

	      TicketStore store = new TicketStore(baseDir);
	      // The session id is decrypted with a key from TicketStore.buildSecret(), while email and
	      // member code below use one fixed key string.
	      String sessionId = store.readEncrypted("lsik", TicketStore.buildSecret(), true);
	      // An empty value skips the session part; a null value would throw here.
	      if (sessionId.length() > 0) {
	          ticket = "sessionId=" + sessionId;
	      }

	      // VIEWインテントの場合はクエリのキーをチケット用の名前に置き換えて付け加える
	      if (Intent.ACTION_VIEW.equals(intent.getAction())) {
	          Uri uri = intent.getData();

	          // Null when the URI carries no query, in which case nothing is appended.
	          String q = uri.getQuery();
	          if (q != null) {
	              // Only whole keys at the start or after '&' are renamed, and $1 keeps the
	              // separator. Example: id=a&p=b&pid=c becomes email=a&password=b&pid=c, since pid
	              // is not preceded by start or '&'.
	              q = q.replaceAll("(^|&)id=", "$1email=");
	              q = q.replaceAll("(^|&)p=", "$1password=");

	              // Joins the rewritten query after any session part.
	              if (ticket.length() > 0) ticket += "&";
	              ticket += q;
	          }
	      }
	      // それ以外は保存されたメールアドレスとmember_codeを付け加える
	      else {
	          // Each stored value is appended only if non-empty.
	          String email = store.readEncrypted("email", "TICKET_KEY_HERE_", true);
	          String guestId = store.readEncrypted("member_code", "TICKET_KEY_HERE_", true);

	          if (email.length() > 0) {
	              if (ticket.length() > 0) ticket += "&";
	              ticket += "email=" + email;
	          }
	          // Example: session s1, no email and member code m9 give sessionId=s1&member_code=m9.
	          if (guestId.length() > 0) {
	              if (ticket.length() > 0) ticket += "&";
	              ticket += "member_code=" + guestId;
	          }
	      }

	      return ticket;
	  }

	  /**
	   * Ignores packageName; appId 42 gives ...&applicationId=42.
	   */
	  @Override public String getInstallUrl(String packageName, String appId) { return ("http://ap.playnet.example/st/am/install/?mkt=5&ticketType=am&applicationId=" + appId); }

	  @Override public boolean isMarketSupported() { return true; }
	  @Override public boolean isWebStore() { return false; }

	  @Override
	  public final String[] getOldApiUrls() {
	      // A one-element array based on the ServerUrls old market URL rather than
	      // getMarketUrl(2).
	      return new String[] { ServerUrls.getInstance().getOldMarketUrl() + "app/gs/1.0.0/" };
	  }

	  /**
	   * Inherited by AmazonStore; SamsungStore replaces it.
	   */
	  @Override public String getTicketTypeQuery() { return "ticket_type=am"; }
	  @Override public final String getApiUrl() { return (ServerUrls.getInstance().getMarketUrl(2) + "app/gs/1.0.0/"); }
	  /**
	   * Prefixed with the ServiceSettings API URL.
	   */
	  @Override public final String getSignInUrl() { return ServiceSettings.getInstance().getApiUrl() + "view/ticket/signIn.html"; }
	  @Override public final String getAccountTopUrl() { return ServiceSettings.getInstance().getApiUrl() + "view/ticket/accountTop.html"; }

	  @Override public String getTicketLoaderName() { return "gg"; }
	  @Override public String getGamecenterComponent() { return "com.norratro.gamecenterglobal com.norratro.gamecenterglobal.GGeeGamecenter"; }
	  @Override public String getTicketName() { return "ggee-ticket-gg"; }
	  @Override public final boolean isSignInSupported() { return true; }
}
