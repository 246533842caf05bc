/* Stand-in for the engine's native platform library libMobiMiragePlatform: the application loads it, nothing calls into it. */
