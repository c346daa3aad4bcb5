/*
 * Checks that values TicketStore writes encrypted under "/" can be read by a new instance and
 * appear in the ticket queries of both store classes. With only email stored, TicketLoaderStore's
 * query is the email. Once a session id exists, it gives sessionId alone. GooglePlayStore joins
 * sessionId, email and member_code with '&'.
 */
package com.norratro.utils.net;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.norratro.appstore.GooglePlayStore;
import com.norratro.appstore.TicketLoaderStore;
import com.norratro.config.ServerUrls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketStoreTest {

    @Test
    public void writtenValuesAreReadByANewInstanceAndTheStores() {
        ServerUrls.getInstance().setServer(0, 0);
        // written as VIVIDRuntimeJsObj.ticket_updateUserInfo writes them
        TicketStore writer = new TicketStore("/");
        // email and member_code use one fixed key string and lsik uses buildSecret(), so each
        // reader must decrypt a name with the secret it was written with.
        writer.writeEncrypted("email", "a@b.example", "TICKET_KEY_HERE_");
        assertEquals("email=a@b.example", new TicketLoaderStore().getTicketQuery(new Intent(), "/"));
        writer.writeEncrypted("lsik", "S1", TicketStore.buildSecret());
        writer.writeEncrypted("member_code", "M1", "TICKET_KEY_HERE_");
        assertEquals("S1", new TicketStore("/").readEncrypted("lsik", TicketStore.buildSecret(), true));
        assertEquals("sessionId=S1", new TicketLoaderStore().getTicketQuery(new Intent(), "/"));
        assertEquals("sessionId=S1&email=a@b.example&member_code=M1",
                new GooglePlayStore().getTicketQuery(new Intent(), "/"));
        // A name that was never written reads as "" rather than null.
        assertEquals("", new TicketStore("/").readEncrypted("absent", TicketStore.buildSecret(), true));
    }
}
