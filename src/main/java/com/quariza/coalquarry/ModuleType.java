package com.quariza.coalquarry;

/**
 * The kinds of quarry module. Each module item reports one through IQuarryModule.getModuleType.
 */
public enum ModuleType {
    RADIUS,
    SPEED,
    SILK_TOUCH,
    FORTUNE,
    FUEL_EFFICIENCY,
    VOID_FILTER
}
