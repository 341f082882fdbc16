package com.evvalia.products.leaftags.platform.bukkit;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evvalia.plugins.loader.exception.APINotLoadedException;
import com.evvalia.products.leaftags.platform.bukkit.builder.TagBuilder;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;

import org.junit.jupiter.api.Test;

class LeafTagsAPIHolderTest {

    @Test
    void aTagIsBuiltByTheApiThatTheProductRegistered() {
        TagBuilder[] received = new TagBuilder[1];
        LeafTagsAPI api = new LeafTagsAPI() {
            @Override
            public Tag buildTag(TagBuilder tagBuilder) {
                received[0] = tagBuilder;
                return null;
            }
        };
        assertThrows(APINotLoadedException.class, api::getTags);

        LeafTagsAPIHolder.init(api);
        TagBuilder builder = new TagBuilder("vip");
        builder.build();

        assertSame(api, LeafTagsAPI.getApi());
        assertSame(builder, received[0]);
        assertThrows(IllegalArgumentException.class, () -> LeafTagsAPIHolder.init(api));
    }
}
