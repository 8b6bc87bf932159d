package com.prilaren.pluggingartifacts.video.transition;

/**
 * No transition: the outgoing picture is shown until the cut.
 */
public class PassThroughTransition extends ProgressTransition {
}
