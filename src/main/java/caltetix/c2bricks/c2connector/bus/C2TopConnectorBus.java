package caltetix.c2bricks.c2connector.bus;

import caltetix.c2messages.C2Request;
import caltetix.util.C2MessageTypes;

/**
 * Carries requests up to the bricks above a connector.
 */
public class C2TopConnectorBus extends C2ConnectorBus<C2Request> {

    public C2TopConnectorBus() {
        super(C2MessageTypes.REQUEST);
    }
}
