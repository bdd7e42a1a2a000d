package menu;

/**
 * The tournament bracket that ShopMenu shows and plays through.
 */
public final class MenuController {
}
