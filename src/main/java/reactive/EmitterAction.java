package reactive;

/**
 * Work that ends by completing or failing the emitter it is given (the body of a Completable).
 */
public interface EmitterAction {
    void subscribe(BitmapEmitter emitter) throws Exception;
}
