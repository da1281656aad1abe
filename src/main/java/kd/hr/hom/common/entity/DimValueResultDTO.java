package kd.hr.hom.common.entity;

import java.util.List;

/**
 * Result of a permission-dimension query: all orgs, or the permitted org ids.
 */
public class DimValueResultDTO {

    private final boolean all;
    private final List<Long> orgIds;

    public DimValueResultDTO(boolean all, List<Long> orgIds) {
        this.all = all;
        this.orgIds = orgIds;
    }

    /** True when the user may see every org. */
    public boolean isAll() {
        return all;
    }

    /** The permitted org ids (meaningful when not isAll()). */
    public List<Long> getOrgIds() {
        return orgIds;
    }
}
