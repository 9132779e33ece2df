/*
 * Sets up the example pack when the mod is constructed. Two familiar entity types go into a
 * deferred entity register bound to the mod event bus. Each familiar is then entered in the
 * familiar registry with its entity type, rarity, textures and description. The ability and quest
 * classes are handed to their registries, and the pack's login, entity, data and effect hooks are
 * installed.
 */
package net.eltario.examplepack;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsmod.familiars.api.AbilityRegistry;
import net.eltario.familiarsmod.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsmod.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsmod.familiars.api.FamiliarEntityHandlerRegistry;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.api.QuestRegistry;
import net.eltario.familiarsmod.familiars.handler.PlayerEventHandler;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;

/**
 * An example familiar pack: two familiars, their abilities and quests, and the pack hooks.
 */
@Mod(ExamplePack.MOD_ID)
public class ExamplePack {
    public static final String MOD_ID = "examplepack";

    /**
     * Entries exist only as suppliers until the register is attached to the mod event bus in the
     * constructor, and SPRITE and OWLET are filled only after that.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITIES, MOD_ID);
    /**
     * The registry name "sprite" matches the path of the ResourceLocation used for this familiar
     * in registerFamiliar below.
     */
    public static final RegistryObject<EntityType<SpriteFamiliar>> SPRITE =
            ENTITIES.register("sprite", () -> EntityType.Builder.m_20704_(SpriteFamiliar::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20712_("sprite"));
    public static final RegistryObject<EntityType<OwletFamiliar>> OWLET =
            ENTITIES.register("owlet", () -> EntityType.Builder.m_20704_(OwletFamiliar::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20712_("owlet"));

    public ExamplePack() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This must happen during construction, before registry events fire, so that both entity
        // types get registered.
        ENTITIES.register(modEventBus);

        // The sprite lists two texture variants and the owlet lists one; their rarity also
        // differs, COMMON here and RARE below.
        FamiliarRegistryAPI.registerFamiliar(new ResourceLocation(MOD_ID, "sprite"), SPRITE, "Sprite",
                FamiliarRarity.COMMON, 1.0f, 0, "Example Pack",
                List.of(new ResourceLocation(MOD_ID, "textures/entity/sprite.png"),
                        new ResourceLocation(MOD_ID, "textures/entity/sprite_frost.png")),
                "A cheerful light that follows you around.");
        FamiliarRegistryAPI.registerFamiliar(new ResourceLocation(MOD_ID, "owlet"), OWLET, "Owlet",
                FamiliarRarity.RARE, 1.0f, 0, "Example Pack",
                List.of(new ResourceLocation(MOD_ID, "textures/entity/owlet.png")),
                "A small owl that sees in the dark.");

        AbilityRegistry.registerCustomAbilityClass(ExampleAbilities.class);
        // ExampleQuests declares stargazerQuest, the quest ID that ExampleEvents advances.
        QuestRegistry.registerCustomQuestClass(ExampleQuests.class);

        PlayerEventHandler.registerFamiliarLoginHooks(new ExampleHooks.LoginHook());
        FamiliarEntityHandlerRegistry.registerHandler(new ExampleHooks.SpriteEntityHandler());
        // The data handler is keyed by examplepack:stardust, in this mod's namespace.
        FamiliarDataHandlerRegistry.registerHandler(new ResourceLocation(MOD_ID, "stardust"), new ExampleHooks.StardustDataHandler());
        FamiliarEffectRegistration.registerEffectProcessor(ExampleAbilities.STARFALL_EFFECT, ExampleAbilities::processStarfall);
    }
}
