// Stand-in for the registry client: the maker's client is served by no registry here.
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformsDTO {

    private final List<PlatformDTO> platforms;

    PlatformsDTO(List<PlatformDTO> platforms) {
        this.platforms = platforms;
    }

    public List<PlatformDTO> getPlatforms() {
        return platforms;
    }
}
