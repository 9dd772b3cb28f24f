/*
 * Contract for a socket data source: subscribe for a user to receive raw byte responses,
 * reconfigure the connection, and send a request.
 */
package by.teltavik.gandlyarok.data.cloud;

import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.net.api.model.MCA;

import io.reactivex.Observable;

public interface ISocketManager {
    Observable<byte[]> subscribeOnSocket(User user);
    void updateSocketConfig(User user);
    void sendMcaRequest(MCA mca);
}
