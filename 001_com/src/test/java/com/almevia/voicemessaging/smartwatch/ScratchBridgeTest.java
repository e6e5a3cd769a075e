package com.almevia.voicemessaging.smartwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.almevia.voicemessaging.apiserver.ApiServer;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.ServerUser;
import com.almevia.voicemessaging.host.TestPhone;

@RunWith(RobolectricTestRunner.class)
public class ScratchBridgeTest {
	@Test
	public void wear() throws Exception {
		ApiServer server = TestPhone.server();
		ServerUser bob = new ServerUser(server, "+34600222333", "Bob", "600111222");
		ServerUser ann = new ServerUser(server, "+34600111222", "Ann", "600222333");
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferencesManager.storeAuthenticationData(ctx, "{\"auth_code\":\"" + ann.authCode + "\",\"number\":\"" + ann.hash + "\"}");
		SharedPreferencesManager.setIsSyncContactSuccess(ctx, true);
		Contact c = new Contact();
		c.setLocalName("Bob"); c.setNameOnServer("Bob"); c.setIsVozContact(true); c.setIsFavorite(true);
		long bobId = DatabaseHelper.getContactDao().insert(c);
		PhoneNumber n = new PhoneNumber(); n.setNumber("600222333"); n.setHash(ann.hashOf("600222333")); n.setContactID(bobId);
		long nid = DatabaseHelper.getPhoneNumberDao().insert(n);
		c.setDefaultPhoneNumberID(nid); DatabaseHelper.getContactDao().update(c);
		Device device = new Device();
		device.launch();
		device.run(3000);
		System.out.println("TOP " + device.top() + "\n" + device.texts());
		WatchPeer watch = WatchPeer.wear(device);
		watch.send("checkVersion", "");
		System.out.println("CV " + watch.await("checkVersion", 5000));
		watch.send("updateContactList", "");
		System.out.println("CL " + watch.await("updateContactList", 5000));
		String mid = bob.send(ann.hash, "hello-audio".getBytes(), null);
		System.out.println("SENT " + mid);
		System.out.println("UC " + watch.await("updateContact", 15000));
		System.out.println("UCR " + watch.await("updatechangeRecent", 5000));
		device.run(2000);
		System.out.println("REST " + watch.received);
		watch.send("getVoiceMessage", "{\"id\":" + bobId + ",\"shouldPlay\":\"true\"}");
		System.out.println("GV " + watch.await("getVoiceMessage", 15000));
		device.run(2000);
		System.out.println("REST " + watch.received);
		watch.send("sendVoiceMessage", "{\"id\":" + bobId + ",\"record\":\"" + android.util.Base64.encodeToString("watch-audio".getBytes(), android.util.Base64.NO_WRAP) + "\",\"path\":\"/data/record.aac\",\"duration\":3}");
		System.out.println("SV " + watch.await("sendVoiceMessage", 15000));
		System.out.println("BOB " + bob.status());
		watch.close();
	}
}
