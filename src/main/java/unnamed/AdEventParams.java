/*
 * Builds an event-parameter map for a banner slot: the constructor keeps the slot, attribution
 * values and cost in final fields and also puts them into the map under fixed string keys, with
 * the slot's price floor stored as RPM and the slot view's unit id as ad_unit.
 */
package unnamed;

import java.util.HashMap;

import org.fentavik.banner.BannerLoader;

public class AdEventParams extends HashMap<String, Object> {

    public final BannerLoader.BannerSlot adSlot;
    public final String countryIso;
    public final String network;
    public final String source;
    public final String sub;

    public final double cost;

    public AdEventParams(BannerLoader loader, BannerLoader.BannerSlot slot, String countryIso, String network, String source, String sub, double cost) {

        this.adSlot = slot;
        this.countryIso = countryIso;
        this.network = network;
        this.source = source;
        this.sub = sub;
        this.cost = cost;

        put("ad_unit", adSlot.adView.getAdUnitId());
        put("country_iso", countryIso);
        put("network", network);
        put("source", source);
        put("sub", sub);
        put("RPM", adSlot.priceFloor);
        put("cost", cost);
    }
}
