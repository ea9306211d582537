package stubserver;

/**
 * Test side only: marks an order paid in the stand-in server's memory, as the payment provider's
 * notice would at the real server. The stand-in's billing itself never marks an order paid.
 */
public final class PaidOrders {

    private PaidOrders() {
    }

    /** Marks the order {@code orderNo} (either environment) paid now. */
    public static void markPaid(StubServer server, String orderNo) {
        for (World world : new World[]{server.main, server.dev}) {
            synchronized (world) {
                for (World.Order order : world.orders) {
                    if (order.orderNo.equals(orderNo)) {
                        order.status = "PAID";
                        order.paidAt = World.now();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no order " + orderNo);
    }
}
