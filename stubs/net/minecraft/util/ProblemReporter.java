// Stand-in for Minecraft's ProblemReporter: the one that drops every problem.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
