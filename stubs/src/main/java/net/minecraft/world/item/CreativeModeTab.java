// Stand-in for Minecraft 1.21.1: a creative inventory tab and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private final DisplayItemsGenerator generator;
    private final List<Item> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.tabsBefore = builder.tabsBefore;
        this.generator = builder.generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The tab's own items, then those the mods add when the event is posted for it. */
    public void buildContents(ResourceKey<CreativeModeTab> key, IEventBus modBus) {
        displayItems.clear();
        generator.accept(new ItemDisplayParameters(), displayItems::add);
        // The list takes duplicates here, while Minecraft throws an IllegalStateException on the
        // same stack added twice.
        modBus.post(new BuildCreativeModeTabContentsEvent(key, displayItems::add));
    }

    public List<Item> getDisplayItems() {
        return displayItems;
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private List<ResourceKey<CreativeModeTab>> tabsBefore = List.of();
        private DisplayItemsGenerator generator = (parameters, output) -> { };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsBefore = List.of(tabs);
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }

    /**
     * Empty here; Minecraft's carries the enabled features, the permission flag and a registry
     * lookup.
     */
    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface Output {
        void accept(Item item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }
}
