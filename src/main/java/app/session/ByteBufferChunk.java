/*
 * Chunk that stores the caller's ByteBuffer itself and passes it, with the buffer given to write,
 * to ByteBufferUtils.copy.
 */
package app.session;

import java.nio.ByteBuffer;

public final class ByteBufferChunk extends ChunkBase {
    public final ByteBuffer data;

    public ByteBufferChunk(ChunkContext chunkContext, ByteBuffer data) {
        super(chunkContext);
        this.data = data;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        ByteBufferUtils.copy(byteBuffer, data);
    }
}
