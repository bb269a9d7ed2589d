package caltetix.c2bricks.c2connector.bus;

import caltetix.c2messages.C2Notification;
import caltetix.util.C2MessageTypes;

/**
 * Carries notifications down to the bricks below a connector.
 */
public class C2BottomConnectorBus extends C2ConnectorBus<C2Notification> {

    public C2BottomConnectorBus() {
        super(C2MessageTypes.NOTIFICATION);
    }
}
