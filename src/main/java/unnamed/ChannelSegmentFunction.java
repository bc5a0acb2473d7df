/*
 * Function reference to createSegment, used as a two-argument factory. invoke builds a new
 * ChannelSegmentNode with the given id, linked after the previous segment and sharing its channel.
 */
package unnamed;

import java.util.Objects;

public final class ChannelSegmentFunction extends FunctionReferenceBase implements TwoArgFunction {
    public static final ChannelSegmentFunction INSTANCE = new ChannelSegmentFunction(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    @Override
    public final Object invoke(Object o, Object o1) {
        long longValue = ((Number) o).longValue();
        ChannelSegmentNode previous = (ChannelSegmentNode) o1;
        ChannelSegmentNode initial = ChannelSegments.NULL_SEGMENT;
        // requireNonNull throws NullPointerException when the previous segment has no channel. The
        // new node gets 0 as its last constructor argument.
        return new ChannelSegmentNode(longValue, previous, Objects.requireNonNull(previous.channel), 0);
    }

    public ChannelSegmentFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
