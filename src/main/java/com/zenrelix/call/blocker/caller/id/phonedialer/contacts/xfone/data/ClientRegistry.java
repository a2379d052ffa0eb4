/*
 * Hands out one Client per device token, building it with ClientBuilder on the first request and
 * keeping it in a static map for later calls.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;

import clients.Client;
import clients.ClientBuilder;

import java.util.HashMap;

public class ClientRegistry {

    public static HashMap<String, Client> clients;

    public static Client getClient(Context context, String registeredDeviceToken){

        if(clients == null){
            clients = new HashMap<String, Client>(6);
        }

        Client client = clients.get(registeredDeviceToken);

        // Only the context passed on the first request for a token is used to build its Client;
        // later contexts are ignored.
        if(client == null){
            client = new ClientBuilder(context)
                    .setKey(registeredDeviceToken)
                    .build();
        }

        // For a client just found in the map this stores the same value again, which leaves the
        // map unchanged.
        clients.put(registeredDeviceToken, client);

        return client;
    }

}
