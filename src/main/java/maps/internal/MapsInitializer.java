package maps.internal;

/**
 * Unlike the other interfaces here, initialize declares no RemoteException.
 */
public interface MapsInitializer extends w7.e_2 {
   void initialize(I7.h_2 target);
}
