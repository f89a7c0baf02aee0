package app.squadron.handlers;

import app.squadron.ui.ScreenDealerMap;

import e.g.b.s.a.a_2;

/**
 * Takes the map screen but keeps no reference to it.
 */
public class DealerMapCallback implements a_2.a_3 {

    public DealerMapCallback(ScreenDealerMap screenDealerMap) {
    }
}
